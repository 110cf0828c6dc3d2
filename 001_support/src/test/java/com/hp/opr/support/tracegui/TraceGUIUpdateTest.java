/*
 * Runs the trace viewer's command line in separate processes against a stub update site and checks
 * the whole update path: checking, downloading, installing, and forcing an update when the site
 * holds only the current version. The run helper passes the site as a system property, fails the
 * test on a non-zero exit and returns standard output. The calls must stay in order and on one
 * home: m_home is set before the first run, and -update installs what the earlier -downloadOnly
 * fetched into that home.
 */
package com.hp.opr.support.tracegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.hp.opr.support.ProgramRun;
import com.hp.opr.support.util.Version;

public class TraceGUIUpdateTest
{
	/**
	 * Platform home that every run uses; run reads it, so the test assigns it before the first
	 * call.
	 */
	private File m_home;

	/**
	 * Starts TraceGUI in its own process under m_home with the options flag and the given site. A
	 * non-zero exit fails with the run's own description, so only the text of a successful run is
	 * returned.
	 */
	private String run(String strSite, String... args) throws Exception
	{
		ProgramRun run = ProgramRun.run(m_home, null, Arrays.asList("-DEnableHPOptions=true", "-DUpdateSite=" + strSite), TraceGUI.class, args);
		assertEquals(run.toString(), 0, run.m_exitCode);
		return run.m_out;
	}

	@Test
	public void checksDownloadsAndInstallsFromTheUpdateSite() throws Exception
	{
		m_home = ProgramRun.newPlatformHome();
		// The stub site sits beside the module: the parent of the working directory plus
		// /stubs/update-site.
		String strSite = new File(System.getProperty("user.dir")).getParent() + "/stubs/update-site";
		String strVersion = Version.getProperty(Version.COMPONENT_VERSION);
		File installed = new File(m_home, "opr/support/bin/opr-tracegui.sh");

		// Without -useLatestVersion the check offers 1.0.1; with it, 2.0.0. The default choice is
		// therefore not the highest version on the site.
		assertTrue(run(strSite, "-checkForUpdate").startsWith("Update Needed!\nCurrent Version:   " + strVersion
			+ "\nAvailable Version: 1.0.1\nReadMe: \noprtracegui 1.0.1\n"));
		assertTrue(run(strSite, "-checkForUpdate", "-useLatestVersion").contains("Available Version: 2.0.0\n"));

		// A download alone unpacks into opr/support/download/oprtracegui-1.0.1 and installs
		// nothing; the script only appears after -update.
		assertTrue(run(strSite, "-downloadOnly").contains("Update successfully downloaded!"));
		assertTrue(new File(m_home, "opr/support/download/oprtracegui-1.0.1/readme.txt").isFile());
		assertFalse(installed.exists());
		assertTrue(run(strSite, "-update").contains("Update successful!"));
		assertTrue(installed.canExecute());
		// The readme stays in the download folder and is not copied into opr/support.
		assertFalse(new File(m_home, "opr/support/readme.txt").exists());

		// a site holding only the current version needs -force
		File site = new File(m_home, "site/oprtracegui/" + strVersion);
		// Site layout is <root>/oprtracegui/<version>/readme.txt, so the root passed below is two
		// levels above the version folder.
		site.mkdirs();
		Files.write(new File(site, "readme.txt").toPath(), "same again".getBytes());
		assertTrue(run(site.getParentFile().getParent(), "-checkForUpdate").startsWith("No Update Needed!"));
		// With -force the same version is reported as needed, and the readme's text follows
		// "ReadMe:".
		assertTrue(run(site.getParentFile().getParent(), "-checkForUpdate", "-force").contains("Update Needed!\nCurrent Version:   "
			+ strVersion + "\nAvailable Version: " + strVersion + "\nReadMe: \nsame again"));
	}
}
