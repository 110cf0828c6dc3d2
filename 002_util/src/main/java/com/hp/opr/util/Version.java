/*
 * Loads the version.properties resource, found next to this class, into one lazily created shared
 * instance and serves its entries by key through getProperty, which returns an empty string for
 * any key that is absent. what() builds a fixed, labelled multi-line report from those keys, and
 * main prints either that report or a single value chosen by a command-line flag. Every lookup
 * goes through the synchronized getInstance, so the resource is read at most once while the class
 * stays loaded.
 */
package com.hp.opr.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * @internal
 */
public final class Version
{
  /**
   * Each constant is a key in version.properties; its value is read through getProperty.
   */
  public static final String LEGAL_COPYRIGHT =
    "version.legalCopyright";
  public static final String COMPANY_NAME =
    "version.companyName";
  public static final String COMPONENT_NAME =
    "version.componentName";
  public static final String COMPONENT_VERSION =
    "version.componentVersion";
  public static final String FILE_NAME =
    "version.fileName";
  public static final String FILE_VERSION =
    "version.fileVersion";
  public static final String COMMENTS =
    "version.comments";
  public static final String RELEASE_TYPE =
    "version.releaseType";
  public static final String CBID =
    "version.cbid";
  public static final String PATCH_ID =
    "version.patchid";
  public static final String BUILD =
          "version.build";

  public static final String OS = "version.os";
  public static final String OS_VERSION = "version.osv";
  public static final String LANGUAGE = "version.language";
  public static final String COMPILER = "version.compiler";

  /**
   * Set on the first getInstance call and never replaced afterwards.
   */
  private static Version s_instance;

  private final Properties m_props;

  private Version()
  {
    // If the resource is missing, this stays empty, so every getProperty call returns an empty
    // string.
    Properties props = new Properties();

    InputStream is = null;
    try
    {
      is = getClass().getResourceAsStream("version.properties");
      if (is != null)
      {
        props.load(is);
      }
    }
    catch (IOException ioe)
    {
      // A fresh empty set replaces any entries loaded before the failure, so a half-read file is
      // never exposed.
      props = new Properties();
    }
    finally
    {
      if (is != null)
      {
        // A failure on close is ignored because the properties are already loaded.
        try
        {
          is.close();
        }
        catch (IOException ioe)
        {
        }
      }
    }

    m_props = props;
  }

  private Properties getProps()
  {
    return m_props;
  }

  /**
   * Synchronized so that threads making the first call at the same time still create only one
   * instance.
   */
  synchronized public static Version getInstance()
  {
    if (s_instance == null)
    {
      s_instance = new Version();
    }

    return s_instance;
  }

  public static String getProperty(String key)
  {
    Version version = getInstance();

    // A null value becomes an empty string; for example, without version.cbid, what() prints the
    // CBID label followed by nothing.
    if (version.getProps().getProperty(key) == null)
    {
      return "";
    }
    else
    {
      return version.getProps().getProperty(key);
    }
  }

  public static String what()
  {

    // The report opens with the BegWS line and ends with the EndWS label, which has no trailing
    // newline. COMPANY_NAME appears only through the -company flag in main.
    StringBuilder ret = new StringBuilder();
    ret.append("BegWS    :1.0\n");
    ret.append("CR       :" + getProperty(LEGAL_COPYRIGHT) + "\n");
    ret.append("Name     :" + getProperty(COMPONENT_NAME) + "\n");
    ret.append("Ver      :" + getProperty(COMPONENT_VERSION) + "\n");
    ret.append("FileN    :" + getProperty(FILE_NAME) + "\n");
    ret.append("FileV    :" + getProperty(FILE_VERSION) + "\n");
    ret.append("Rtype    :" + getProperty(RELEASE_TYPE) + "\n");
    ret.append("CBID     :" + getProperty(CBID) + "\n");
    ret.append("OS       :" + getProperty(OS) + "\n");
    ret.append("OSV      :" + getProperty(OS_VERSION) + "\n");
    ret.append("Desc     :" + getProperty(COMMENTS) + "\n");
    ret.append("Patch    :" + getProperty(PATCH_ID) + "\n");
    ret.append("Build    :" + getProperty(BUILD) + "\n");
    ret.append("Language :" + getProperty(LANGUAGE) + "\n");
    ret.append("Compiler :" + getProperty(COMPILER) + "\n");
    ret.append("EndWS    :");
    return ret.toString();

  }

  public static void main(String[] args)
  {
    // With no argument, or with -what, the full report is printed; every other recognised flag
    // prints one value.
    if (args.length == 0 || args[0].equals("-what"))
    {
      System.out.println(what());
    }
    else if (args[0].equals("-h") || args[0].equals("-help"))
    {
      printUsage();
    }
    else if (args[0].equals("-file"))
    {
      System.out.println(getProperty(FILE_VERSION));
    }
    else if (args[0].equals("-version"))
    {
      System.out.println(getProperty(COMPONENT_VERSION));
    }
    else if (args[0].equals("-component"))
    {
      System.out.println(getProperty(COMPONENT_NAME));
    }
    else if (args[0].equals("-compiler"))
    {
      System.out.println(getProperty(COMPILER));
    }
    else if (args[0].equals("-company"))
    {
      System.out.println(getProperty(COMPANY_NAME));
    }
    else if (args[0].equals("-copyright"))
    {
      System.out.println(getProperty(LEGAL_COPYRIGHT));
    }
    else if (args[0].equals("-cbid"))
    {
      System.out.println(getProperty(CBID));
    }
    else if (args[0].equals("-description"))
    {
      System.out.println(getProperty(COMMENTS));
    }
    else if (args[0].equals("-patchid"))
    {
      System.out.println(getProperty(PATCH_ID));
    }
    else if (args[0].equals("-rtype"))
    {
      System.out.println(getProperty(RELEASE_TYPE));
    }
    else
    {
      // An unknown flag prints the usage text and exits with status 1, so the exit(0) below is
      // never reached.
      illegalUsage();
    }

    // -h and -help also reach this line and exit with status 0.
    System.exit(0);
  }

  private static void illegalUsage()
  {
    printUsage();
    System.exit(1);
  }

  private static void printUsage()
  {
    System.out.println("");
    System.out.println("Usage: " + Version.class.getCanonicalName() + " -h|-help");
    System.out.println("       " + Version.class.getCanonicalName() + " -component");
    System.out.println("       " + Version.class.getCanonicalName() + " -file");
    System.out.println("       " + Version.class.getCanonicalName() + " -version");
    System.out.println("       " + Version.class.getCanonicalName() + " -compiler");
    System.out.println("       " + Version.class.getCanonicalName() + " -company");
    System.out.println("       " + Version.class.getCanonicalName() + " -copyright");
    System.out.println("       " + Version.class.getCanonicalName() + " -cbid");
    System.out.println("       " + Version.class.getCanonicalName() + " -description");
    System.out.println("       " + Version.class.getCanonicalName() + " -patchid");
    System.out.println("       " + Version.class.getCanonicalName() + " -rtype");
    System.out.println("");
  }
}
