/*
 * Declares the user-facing messages of a certificate check command-line tool as constants. Each
 * MessageKey comes from makeKey on one private instance of the bundle, which the superclass
 * constructor names "CertificateChecker", and pairs a lookup key with a default English text.
 * Texts holding {0}, {1} and so on are patterns whose numbered placeholders receive arguments when
 * a message is formatted. The leading spaces in many texts set how far a line is indented in the
 * tool's nested output, from none up to six spaces as the checks go deeper.
 */
package com.hp.opr.support.l10n;

import com.mf.opr.farrago.util.api.i18n.MessageBundle;
import com.mf.opr.farrago.util.api.i18n.MessageKey;

public final class CertificateCheckerBundle
   extends MessageBundle
{
   /**
    * This must stay declared above every MessageKey field. Static fields initialize in textual
    * order and each key calls makeKey on this instance, so moving it lower would run those calls
    * on null and fail class initialization.
    */
   private static final CertificateCheckerBundle s_this = new CertificateCheckerBundle();

   /**
    * Private so that s_this stays the only instance that owns these keys.
    */
   private CertificateCheckerBundle()
   {
      super("CertificateChecker");
   }

   /**
    * Texts for the command line and its help output. USAGE and HELP_OPTIONS span several lines
    * through embedded newlines, and VERSION takes the version as its single argument {0}.
    */
   public static final MessageKey
      USAGE =
         s_this.makeKey("certcheck.usage",
            "Usage:  opr-certcheck (-h | -help | -version) | \n" +
            "                      (-u <username> [-p <password>] [-v])"),
      VERSION =
         s_this.makeKey("certcheck.version",
            " HP Software Operations Certificate Check Utility {0}"),
      HELP_OPTIONS =
         s_this.makeKey("certcheck.help.options",
            "The options are as follows:\n" +
            "     -h, -help                Print this message and exit.\n" +
            "     -u, -username            Username for accessing Event Web Service\n" +
            "     -p, -password            Password for accessing Event Web Service\n" +
            "     -v, -verbose             Print additional information while executing this tool.\n" +
            "     -version                 Print the version of this tool and exit.\n"),
      PASSWORD_PROMPT =
         s_this.makeKey("certcheck.passwordPrompt",
            "Password: "),
      IO_EXCEPTION =
         s_this.makeKey("certcheck.IOException",
            "An IOException occured while trying to get the list of gateway servers - please retry"),
      OPTION_USER_DESCRIPTION  =
         s_this.makeKey("certcheck.option.user.description", "username"),
      OPTION_PASSWORD_DESCRIPTION  =
         s_this.makeKey("certcheck.option.password.description", "password");
      
               
   /**
    * Result labels padded to the same width: "valid" plus two spaces and "INVALID" are both seven
    * characters, so whatever follows either label lines up in the same column.
    */
   public static final MessageKey
      VALID =
         s_this.makeKey("certcheck.valid", "valid  "),
      INVALID =
         s_this.makeKey("certcheck.invalid", "INVALID");

   /**
    * Messages about creating a test event and running an action on a gateway. ERROR_RUN_ACTION
    * takes a status value as {0}, and the two event texts take the event as {0}.
    */
   public static final MessageKey
      ERROR_CREATE_EVENT =
         s_this.makeKey("certcheck.error.createEvent",
            "Error creating event on GW {0}"),
         INFO_EVENT_CREATED =
            s_this.makeKey("certcheck.info.createEvent",
               "Event {0} has been created"),
      ERROR_ACCESS_EVENT =
         s_this.makeKey("certcheck.error.accessEvent",
            "Error: Event {0} is not accessible - check if the specified user has permission to see it"),
      ERROR_RUN_ACTION =
         s_this.makeKey("certcheck.error.runAction",
            "Error running action on GW (status {0}) - did you import the content pack for this tool?");

   /**
    * Messages for the Data Processing Server check. INFO_CA_CERT_VALID_VERBOSE takes three
    * arguments, and the last one is printed after validDate=.
    */
   public static final MessageKey
      INFO_CHECK_DPS =
         s_this.makeKey("certcheck.info.checkDps",
            "Checking Data Processing Server {0}"),
      ERORR_NO_DPS_CERT =
         s_this.makeKey("certcheck.error.noDpsCert",
            "  No certificate information for DPS - exiting"),
      ERROR_NO_DPS_SERVER_RG =
         s_this.makeKey("certcheck.error.noDpsServerRG",
            "  Error: No server resource group on DPS: try running configuration wizard again"),
      INFO_CHECK_DPS_CA =
          s_this.makeKey("certcheck.info.checkDpsCA",
             "  Checking CA certificates on DPS"),
      ERROR_NO_PRIVATE_KEY =
            s_this.makeKey("certcheck.error.noPrivateKey",
               "    ERROR: no private keys for certificates found"),
      INFO_CA_CERT_VALID_VERBOSE =
               s_this.makeKey("certcheck.info.caCertValidVerbose",
                  "    {0} {1} validDate={2}");

   /**
    * Per-host messages; {0} is filled with the host whose certificates are missing or whose server
    * resource group is absent.
    */
   public static final MessageKey
      ERORR_NO_GW_CERT =
         s_this.makeKey("certcheck.error.noGwCert",
            "  No certificate information for host {0}"),
      ERROR_NO_GW_SERVER_RG =
         s_this.makeKey("certcheck.error.noGwServerRG",
            "  ERROR: No server resource group on {0}");

   /**
    * Messages for the resource group checks. Both INFO_CHECKING_*_RG texts begin with a newline,
    * so each group starts after a blank line. INFO_CERT_VALID_VERBOSE takes four arguments, ending
    * in the validity date and the issuer check result.
    */
   public static final MessageKey
      INFO_CHECKING_SERVER_RG =
         s_this.makeKey("certcheck.info.checkingServerRG",
            "\n  Checking server resource group"),
      INFO_CHECKING_CERTS =
         s_this.makeKey("certcheck.info.checkingCerts",
            "    Checking certificates"),
      ERROR_NO_CERTS =
         s_this.makeKey("certcheck.error.noCerts",
            "      ERROR: no certificate in resource group"),
      INFO_CHECKING_TRUSTS =
         s_this.makeKey("certcheck.info.checkingTrusts",
            "    Checking trusts"),
      INFO_CHECKING_DEFAULT_RG =
         s_this.makeKey("certcheck.info.checkingDefaultRG",
            "\n  Checking default resource group"),
      ERROR_NO_DEFAULT_RG =
         s_this.makeKey("certcheck.error.noDefaultRG",
            "    ERROR: no default resource group: request a new certificate and import it"),
      WARN_ADDITIONAL_TRUST =
         s_this.makeKey("certcheck.warn.additionalTrust",
            "      WARNING: trusted CA {0} is not in DPS server resource group"),
      ERROR_PUBLIC_KEY_MISMATCH =
         s_this.makeKey("certcheck.error.publicKeyMismatch",
            "      ERROR: Public key for {0} is not the same as the one on the DPS"),
      WARN_MISSING_TRUST =
         s_this.makeKey("certcheck.warn.missingTrust",
            "      WARNING: trusted CA {0} from DPS is not in this resource group"),
      ERROR_CERT_UNTRUSTED =
         s_this.makeKey("certcheck.error.certUntrusted",
            "      ERROR: certificate {0} not issued by one of the trusted CAs"),
      ERROR_CERT_VERIFY =
         s_this.makeKey("certcheck.error.certVerify",
            "      ERROR: certificate {0} could not be verified with issuer - issue a new certificate"),
      INFO_CERT_VALID_VERBOSE =
         s_this.makeKey("certcheck.info.certValidVerbose",
            "      {0} {1} validDate={2} issuerOK={3}");

   /**
    * Reported when certificate content in the input arrives without a resource group.
    */
   public static final MessageKey
      ERROR_INPUT_FORMAT =
         s_this.makeKey("certcheck.error.inputFormat",
            "Error while reading input data. No resource group specified for certificate content");
}
