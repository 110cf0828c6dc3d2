package com.hp.opr.support.tracegui;

/**
 * Graphs the JVM statistics HEAP lines over time.
 */
public final class JVMGraph
{
	private JVMGraph()
	{
	}

	public static Report analyzeJVMStats(TraceView traceView, String strLabel, boolean bOpen)
	{
		throw new UnsupportedOperationException("pending");
	}
}
