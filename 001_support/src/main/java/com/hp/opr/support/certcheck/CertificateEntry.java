package com.hp.opr.support.certcheck;

import java.security.cert.X509Certificate;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 *
 * A certificate of a resource group, with its alias and whether its private key is present
 *
 */
public class CertificateEntry
{
    private final String m_id;
    private final X509Certificate m_certificate;
    private final boolean m_private;
    /**
     * Never null: the CN of the subject, or the whole subject DN when it has no CN.
     */
    private final String m_commonName;

    /**
     * Create an entry
     * @param id Alias of the certificate
     * @param certificate The certificate
     * @param privateKey True if the private key of the certificate is present
     */
    public CertificateEntry(String id, X509Certificate certificate, boolean privateKey)
    {
        m_id = id;
        m_certificate = certificate;
        m_private = privateKey;
        m_commonName = commonNameOf(certificate);
    }

    /**
     * Get the alias of the certificate
     * @return The alias of the certificate
     */
    public String getId()
    {
        return m_id;
    }

    /**
     * Accesses the certificate
     * @return The certificate
     */
    public X509Certificate getCertificate()
    {
        return m_certificate;
    }

    /**
     * Tells whether the private key of the certificate is present
     * @return True if the private key is present
     */
    public boolean isPrivate()
    {
        return m_private;
    }

    /**
     * Get the common name of the certificate's subject
     * @return The CN of the subject, or the subject DN if it has no CN; never null
     */
    public String getCommonName()
    {
        return m_commonName;
    }

    /**
     * The most specific CN wins when the subject has several. RFC 2253 lists it first, and
     * LdapName keeps the RDNs in reverse order, so it is the last one found.
     */
    private static String commonNameOf(X509Certificate certificate)
    {
        if (null == certificate) {
            return "";
        }
        String subject = certificate.getSubjectX500Principal().getName();
        String commonName = null;
        try {
            List<Rdn> rdns = new LdapName(subject).getRdns();
            for (Rdn rdn : rdns) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    Object value = rdn.getValue();
                    commonName = (value instanceof String) ? (String) value : Rdn.escapeValue(value);
                }
            }
        }
        catch (InvalidNameException e) {
            commonName = null;
        }
        if (null == commonName || commonName.isEmpty()) {
            return subject;
        }
        return commonName;
    }
}
