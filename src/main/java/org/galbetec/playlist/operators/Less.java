package org.galbetec.playlist.operators;

public class Less extends Operator
{
}
