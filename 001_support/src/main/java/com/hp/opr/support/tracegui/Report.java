package com.hp.opr.support.tracegui;

/**
 * some HTML markup that represents a report entry.
 * The entry has a caption, a severity, and an optional reference to 
 * an image file.
 */
public class Report {

	private final String		m_strHTML;
	private final Analyzer.Severity		m_severity;
	private final String		m_strCaption;
	private String				m_strGraphFilename;
	
	/**
	 * Caption, severity and HTML are fixed; the graph filename stays null until setGraphFilename
	 * is called.
	 */
	public Report(String strHTML, Analyzer.Severity severity, String strCaption){
		m_strHTML = strHTML;
		m_severity = severity;
		m_strCaption = strCaption;
		
		m_strGraphFilename = null;
	}
	
	public String getHTML(){
		return m_strHTML;
	}
	public Analyzer.Severity getSeverity(){
		return m_severity;
	}
	public String getCaption(){
		return m_strCaption;
	}
	public String getGraphFilename(){
		return m_strGraphFilename;
	}
	public void setGraphFilename(String strGraphFilename){
		m_strGraphFilename = strGraphFilename;
	}
}
