package org.galbetec.playlist.operators;

public class NeverPlayed extends Operator
{
}
