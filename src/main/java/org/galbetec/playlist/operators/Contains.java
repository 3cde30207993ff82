package org.galbetec.playlist.operators;

public class Contains extends Operator
{
}
