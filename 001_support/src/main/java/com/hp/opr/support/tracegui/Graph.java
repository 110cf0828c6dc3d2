package com.hp.opr.support.tracegui;

import com.hp.opr.util.api.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Time series chart for the reports: series of points (time in milliseconds, value) drawn into an
 * image file in the report directory.
 */
public class Graph
{
	private static final int	WIDTH = 1200;
	private static final int	HEIGHT = 600;

	private final TimeSeriesCollection	m_dataset = new TimeSeriesCollection();

	private static Logger s_log = Logger.get(Graph.class);

	public Graph()
	{
	}

	/**
	 * Returns the index of the new series, to be passed to addPoint.
	 */
	public int addSeries(String strName)
	{
		m_dataset.addSeries(new TimeSeries(strName));
		return m_dataset.getSeriesCount() - 1;
	}

	/**
	 * A second point at the same millisecond of a series replaces the first.
	 */
	public void addPoint(int iSeries, long lTime, long lValue)
	{
		m_dataset.getSeries(iSeries).addOrUpdate(new Millisecond(new Date(lTime)), lValue);
	}

	/**
	 * Returns the bare name of the image file written into the report directory: strFileName with
	 * characters other than letters, digits, '.', '-' and '_' replaced by '_', plus ".png".
	 */
	public String createChart(String strXLabel, String strYLabel, String strTitle, String strFileName)
	{
		String strFile = strFileName.replaceAll("[^\\w.-]", "_") + ".png";
		JFreeChart chart = ChartFactory.createTimeSeriesChart(strTitle, strXLabel, strYLabel, m_dataset, true, false, false);
		try
		{
			ChartUtils.saveChartAsPNG(new File(Analyzer.getReportDir() + strFile), chart, WIDTH, HEIGHT);
		}
		catch (IOException e)
		{
			s_log.error(e, "failed to write chart " + strFile);
		}
		return strFile;
	}
}
