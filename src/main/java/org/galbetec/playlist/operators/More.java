package org.galbetec.playlist.operators;

public class More extends Operator
{
}
