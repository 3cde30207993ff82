package org.galbetec.playlist.operators;

public class DoesNotContains extends Operator
{
}
