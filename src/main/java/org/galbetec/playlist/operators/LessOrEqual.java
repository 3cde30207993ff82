package org.galbetec.playlist.operators;

public class LessOrEqual extends Operator
{
}
