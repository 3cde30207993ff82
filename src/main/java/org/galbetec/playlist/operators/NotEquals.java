package org.galbetec.playlist.operators;

public class NotEquals extends Operator
{
}
