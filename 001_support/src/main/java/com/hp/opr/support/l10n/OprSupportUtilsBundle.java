package com.hp.opr.support.l10n;

import com.mf.opr.farrago.util.api.i18n.MessageBundle;
import com.mf.opr.farrago.util.api.i18n.MessageKey;

/**
 * This class specifies the message bundle for this jar file
 * containing messages intended for the user.
 */
public final class OprSupportUtilsBundle extends MessageBundle {
  private OprSupportUtilsBundle() {
    super("messages");
  }

  /**
   * This is declared before AUDIT_CHANGE_SETTING because that key needs a non-null s_this when it
   * is initialised.
   */
  private static final OprSupportUtilsBundle s_this = new OprSupportUtilsBundle();

  /**
   * Returns the single shared instance; the private constructor prevents any other.
   */
  public static MessageBundle theBundle() { return s_this; }

  public static final MessageKey AUDIT_CHANGE_SETTING = s_this.makeKey( "audit.change.setting", "Change setting. Key: {0}, Value: {1}, cli user: {2}");
}
