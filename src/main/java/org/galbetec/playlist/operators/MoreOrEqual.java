package org.galbetec.playlist.operators;

public class MoreOrEqual extends Operator
{
}
