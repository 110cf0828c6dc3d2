package com.hp.opr.support.tracegui;

/**
 * Time series chart for the reports: series of points (time in milliseconds, value) drawn into an
 * image file in the report directory.
 */
public class Graph
{
	public Graph()
	{
	}

	/**
	 * Returns the index of the new series, to be passed to addPoint.
	 */
	public int addSeries(String strName)
	{
		throw new UnsupportedOperationException("pending");
	}

	public void addPoint(int iSeries, long lTime, long lValue)
	{
		throw new UnsupportedOperationException("pending");
	}

	/**
	 * Returns the bare name of the image file written into the report directory.
	 */
	public String createChart(String strXLabel, String strYLabel, String strTitle, String strFileName)
	{
		throw new UnsupportedOperationException("pending");
	}
}
