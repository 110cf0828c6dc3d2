/*
 * Checks through PatchManager whether a newer version exists and fills a dialog label with the
 * result. When an update is available or forced, it shows the readme and enables the OK and
 * Download buttons; otherwise it shows status text and rewires OK to hide the dialog and clear
 * TraceGUIApp's checking flag. installUpdate runs UpdateInstaller on its own thread.
 * UpdateInstaller redirects System.out and System.err into a buffer, which TextUpdater copies into
 * the label every 500 ms through the event queue. m_bRun is shared: stop() both ends the copying
 * loop and makes run() return after the check without touching the dialog.
 */
package com.hp.opr.support.tracegui;

import com.hp.opr.support.util.PatchManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class VersionChecker implements Runnable
{
  private final JButton m_okButton;
  private final JButton m_cancelButton;
  private final JButton m_downloadButton;
  private final JTextPane m_label;
  private final PatchManager m_patchManager;
  /**
   * Cached outcome of the first successful check. Later calls to isUpdateAvailable reuse it, and
   * it is never reset.
   */
  private boolean m_bUpdateAvailable = false;
  private boolean m_bChecked = false;
  private final JDialog m_updateDialog;
  private final JScrollPane m_scrollPane;
  /**
   * Collects all redirected output during an install. Each TextUpdater tick renders the whole
   * buffer again, not just what is new.
   */
  private final ByteArrayOutputStream m_output = new ByteArrayOutputStream();
  /**
   * The streams in place when this object is built; they are restored when the install finishes.
   */
  private final PrintStream m_originalStdOut = System.out;
  private final PrintStream m_originalErrOut = System.err;
  private boolean m_bDownloadOnly = false;
  private boolean m_bForce = false;

  private final TraceGUIApp m_guiApp;
  private final boolean m_bDisplayOnlyIfNewVersion;
  
  /**
   * Written by stop() and stopUpdating and read by the TextUpdater thread and by run(). volatile
   * makes a write from one thread visible to the others.
   */
  private volatile boolean m_bRun = true;

  private class UpdateInstaller implements Runnable
  {
    @Override
    public void run()
    {
      boolean bSuccessful = false;
      TextUpdater updater = new TextUpdater();
      Thread labelThread = new Thread(updater, "Label Updater");

      // Both streams point at the same buffer, so errors interleave with normal messages. The
      // streams are redirected before the label thread starts, so its first refresh already sees
      // "Updating ...".
      System.setOut(new PrintStream(m_output));
      System.setErr(new PrintStream(m_output));
      labelThread.start();

      m_patchManager.setSendToSystemOut(true);

      // OK and Download stay disabled while the update runs; Cancel is enabled only around the
      // blocking update call.
      m_okButton.setEnabled(false);
      m_downloadButton.setEnabled(false);

      m_cancelButton.setEnabled(true);

      System.out.println("Updating ...");

      bSuccessful = m_patchManager.update(m_bDownloadOnly);

      m_cancelButton.setEnabled(false);

      if (bSuccessful)
      {
        if (m_bDownloadOnly)
        {
          System.out.println("Update downloaded successfully!");
        }
        else
        {
          System.out.println("Update successfully installed!");
          System.out.println("Please restart for changes to take effect");
        }
      }
      else
      {
        if (m_bDownloadOnly)
        {
          System.out.println("Failed to download update!");
        }
        else
        {
          System.out.println("Update failed to install!");
        }
        
        System.out.println("Please check opr-support-utils.log for details.");
      }

      m_okButton.setEnabled(true);

      // After this call the loop is likely still sleeping, so it posts one more refresh before it
      // exits, and the final success or failure message still reaches the label.
      updater.stopUpdating();
      System.setOut(m_originalStdOut);
      System.setErr(m_originalErrOut);
    }
  }

  private class TextUpdater implements Runnable
  {
    TextUpdater()
    {
      // Resets the shared flag, so building a TextUpdater undoes an earlier stop().
      m_bRun = true;
    }

    @Override
    public void run()
    {
      while (m_bRun)
      {
        try
        {
          // Sleeps before each refresh, so the first text appears after 500 ms. An interrupt ends
          // the loop.
          Thread.sleep(500);

          SwingUtilities.invokeLater(new Runnable()
          {
            @Override
            public void run()
            {
              // Replace html content in label with content from our stream
              m_label.setText("<html><pre>" + m_output.toString() + "</pre></html>");

              // Scroll back to the beginning
              JScrollBar horizontal = m_scrollPane.getHorizontalScrollBar();
              horizontal.setValue(0);
            }
          });
        }
        catch (InterruptedException e)
        {
          m_bRun = false;
        }
      }
    }

    public void stopUpdating()
    {
      m_bRun = false;
    }

  }

  public VersionChecker(JButton okButton, JButton cancelButton, JButton downloadButton, JTextPane label, JDialog updateDialog, JScrollPane pane, TraceGUIApp gui, boolean bDisplayOnlyIfNewVersion,
                        boolean bUseLatestVersion, boolean bForce)
  {
    // Uses the ComponentName system property, or "oprtracegui" when it is unset.
    String strComponentName = System.getProperty("ComponentName", "oprtracegui");
    
    m_patchManager = new PatchManager(strComponentName);
    m_okButton = okButton;
    m_cancelButton = cancelButton;
    m_downloadButton = downloadButton;
    m_label = label;
    m_updateDialog = updateDialog;
    m_scrollPane = pane;
    m_guiApp = gui;
    m_bDisplayOnlyIfNewVersion = bDisplayOnlyIfNewVersion;
    m_bForce = bForce;
    m_patchManager.setUseLatestVersion(bUseLatestVersion);
  }

  public void setDownloadOnly(boolean bDownloadOnly)
  {
    m_bDownloadOnly = bDownloadOnly;
  }

  @Override
  public void run()
  {
    // Lets do a version check
    m_label.setText("<html><center>Checking for updates...</center></html>");

    boolean bUpdateAvailable = false;
    String strUpdateText = null;
    
    try
    {
      bUpdateAvailable = isUpdateAvailable();
      
      if (!bUpdateAvailable && !m_bForce)
      {
        strUpdateText = "<html><center>No New Version Available</center></br><center><table border=\"0\"><tr align='center'><td>" + "Current version: " + m_patchManager.getVersion()
                        + "<br>Version available: " + m_patchManager.getAvailableVersion() + "</td></tr></table></center></html>";
      }
    }
    catch (IOException e)
    {
      bUpdateAvailable = false;
      // The exception's message replaces the status text shown to the user.
      strUpdateText = e.getMessage();
    }

    // If stop() was called during the check, returns without changing the dialog further.
    if (!m_bRun)
    {
    	return;
    }
    
    // m_bForce shows the update view even when no newer version was found.
    if (bUpdateAvailable || m_bForce)
    {
      m_label.setText("<html><table border=\"1\"><tr align='center'><td>" + "Current version: " + m_patchManager.getVersion()
                      + "<br>New version available: " + m_patchManager.getAvailableVersion() + "<br> " + "Click OK to update<br/>" + "</td></tr><tr><td><pre>" + m_patchManager.getReadMe()
                      + "</pre></td></tr></table></html>");
      m_okButton.setEnabled(true);
      m_downloadButton.setEnabled(true);
      m_updateDialog.pack();
      m_updateDialog.setVisible(true);
    }
    else
    {
      m_label.setText(strUpdateText);
      m_cancelButton.setEnabled(false);


      // Removes every existing OK listener, so pressing OK in this state only hides the dialog and
      // clears the flag.
      ActionListener listeners[] = m_okButton.getActionListeners();
      for (ActionListener listener : listeners)
      {
    	  m_okButton.removeActionListener(listener);
      }
      
      m_okButton.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent event)
				{
					m_updateDialog.setVisible(false);
					m_guiApp.setCheckingForUpdates(false);
				}
      });

      m_okButton.setEnabled(true);
      m_updateDialog.pack();
      
      // In this branch the dialog is packed but not made visible, so the checking flag is cleared
      // here right away.
      if (m_bDisplayOnlyIfNewVersion)
      {
        m_guiApp.setCheckingForUpdates(false);
      }
    }
  }

  public boolean isUpdateAvailable() throws IOException
  {
    if (!m_bChecked)
    {
      // If updateNeeded throws, m_bChecked stays false and the next call asks again.
      m_bUpdateAvailable = m_patchManager.updateNeeded();
      m_bChecked = true;
    }

    return m_bUpdateAvailable;
  }

  public void installUpdate()
  {
    // Returns at once; progress and the outcome appear in the label through the redirected output.
    UpdateInstaller updateInstaller = new UpdateInstaller();
    Thread installThread = new Thread(updateInstaller, "Update Installer");

    installThread.start();
  }

  public void stop()
  {
	  m_bRun = false;
  }
}
