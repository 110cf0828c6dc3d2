package com.hp.opr.support.tracegui;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two parallel lists: the rule at index i of the expression list pairs with the replacement
 * at index i. Rules run in the order they were added.
 */
public final class Sanitizer
{
  private List<String> m_sanitizeRegEx = new ArrayList<String>();
  private List<String> m_sanitizeReplace = new ArrayList<String>();
  private String m_strFilename = null;
  /**
   * Get filename of sanitized file
   * @return Returns the file name the currently sanitized file.
   */
  public String getFilename()
  {
    return m_strFilename;
  }
  /**
   * Set file name of the sanitized file.
   * @param strFilename The name of the sanitized file.
   */
  public void setFilename(String strFilename)
  {
    m_strFilename = strFilename;
  }
  /**
   * Sanitize a string.
   * @param strText - Input String
   * @return Sanitized String.
   */
  public String sanitizeString(String strText)
  {
    String strNewText = strText;
    for (int i=0; i < m_sanitizeRegEx.size(); i++)
    {
      // Each rule runs on the output of the rule before it, so order changes the result. The
      // replacement follows String.replaceAll rules, so "$1" inserts a captured group.
      strNewText = strNewText.replaceAll(m_sanitizeRegEx.get(i),m_sanitizeReplace.get(i));
    }
    return strNewText;
  }
  /**
   * Set the sanitize data from a string.
   * String expected format is regEx:replace;regEx:replace;
   * @param strSanitize - Sanitize definitions
   */
  public void setSanitize(String strSanitize)
  {
    if (strSanitize != null)
    {
      String[] strArray = strSanitize.split(";");
      for (String strEntry: strArray)
      {
        // An entry must split into exactly two parts or it is dropped silently. For example,
        // "a:b:c" has three parts, and "abc:" gives only one because trailing empty parts are
        // removed.
        String[] strExpressions = strEntry.split(":");
        if (strExpressions.length == 2) // is string formated correctly?
        {
          addSanitize(strExpressions[0],strExpressions[1]);
        }
      }
    }
  }
  /**
   * Set sanitize expressions 
   * @param strRegEx - Sanitize Regualr expression
   * @param strReplace - Replace string
   */
  public void addSanitize(String strRegEx,String strReplace)
  {
    String strNewRegEx = strRegEx;
    // Every rule matches case-insensitively. The flag is added only if the expression does not
    // already contain it.
    if (!strNewRegEx.contains("(?i)"))
      strNewRegEx = "(?i)"+strNewRegEx; // Add case insensitive flag to the regEx expression
    m_sanitizeRegEx.add(strNewRegEx);
    m_sanitizeReplace.add(strReplace);
  }
  /**
   * Set the sanitize expressions and their replacements.
   * @param regex
   * @param replacements
   */
  public void setSanitize(List<String> regex, List<String> replacements)
  {
    if (regex!=null && replacements!=null)
    {
      // The given lists are kept as they are, with no case-insensitive flag added. Later
      // addSanitize calls append to these same list objects.
      m_sanitizeRegEx = regex;
      m_sanitizeReplace = replacements;
    }
  }
  /**
   * Number of sanitized data.
   * @return At least zero, more if there is sanitize data.
   */
  public int size()
  {
    return m_sanitizeRegEx.size();
  }
  /**
   * Clear all sanitized data.
   */
  public void clear()
  {
    m_sanitizeRegEx.clear();
    m_sanitizeReplace.clear();
    // Clearing also drops the file name, not just the rules.
    m_strFilename = null;
  }
}
