package org.galbetec.playlist.operators;

public class Equals extends Operator
{
}
