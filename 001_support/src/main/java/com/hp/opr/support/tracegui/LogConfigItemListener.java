/*
 * Applies one logging action to a single LogConfig whenever a toggle button changes state. The
 * action depends on the logging-type constant from LogConfigurator that is fixed at construction.
 * Selecting the button enables socket logging, enables system logging or marks the config.
 * Deselecting runs the matching disable or clear call. The button text is then set to ON or OFF.
 */
package com.hp.opr.support.tracegui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JToggleButton;

/**
 * Listener for a toggle button which switches the selected kind of logging
 * on or off for a single LogConfig.
 */
public class LogConfigItemListener implements ItemListener {
	
	private final LogConfig m_logConfig;
	private final int m_iLoggingType;
	private final String m_strLogLevel;
	
	public LogConfigItemListener(LogConfig logConfig, int iLoggingType, String strLogLevel){
		m_logConfig = logConfig;
		m_iLoggingType = iLoggingType;
		m_strLogLevel = strLogLevel;
	}
	
	public void itemStateChanged(ItemEvent e) {
		int state = e.getStateChange();
		// The event source must be a JToggleButton, or this cast throws ClassCastException before
		// any logging change is made.
		JToggleButton button = (JToggleButton)e.getSource();
		if(state == ItemEvent.SELECTED){
			// A type other than the three constants matches no case, so the config is left
			// unchanged but the button text still flips.
			switch(m_iLoggingType){
			case LogConfigurator.SOCKET_LOGGING:
				m_logConfig.enableSocketLogging();
				break;
			case LogConfigurator.SYSTEM_LOGGING:
				// The stored level is used only by system and mark logging; socket logging always
				// forces DEBUG on its own.
				m_logConfig.enableSystemLogging(m_strLogLevel);
				break;
			case LogConfigurator.MARK_LOGGING:
				m_logConfig.markForLogging(m_strLogLevel);
				break;
			}
			button.setText("ON");
		}
		else {
			switch(m_iLoggingType){
			case LogConfigurator.SOCKET_LOGGING:
				m_logConfig.disableSocketLogging();
				break;
			case LogConfigurator.SYSTEM_LOGGING:
				m_logConfig.disableSystemLogging();
				break;
			case LogConfigurator.MARK_LOGGING:
				m_logConfig.clearMarkForDebugLogging();
				break;
			}
			button.setText("OFF");
		}
	}
}
