package com.hp.opr.support.certcheck;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Resource group for certificates and trusts
 *
 */
public class CertificateGroup
{
    /**
     * Never null: both lists are created empty here and replaced only through setters that turn
     * null into an empty list.
     */
    private List<CertificateEntry> m_certificates;
    private List<CertificateEntry> m_trusts;
    private final String m_name;
    private final String m_coreId;

    /**
     * Create a named and identifed group
     * @param name Name of the group
     * @param coreId Id of the group
     */
    public CertificateGroup(String name, String coreId)
    {
        // In getCerts, name is the RG header's first word and serves as the map key; coreId is the
        // rest of that line.
        m_name = name;
        m_coreId = coreId;
        
        m_certificates = new ArrayList<CertificateEntry>();
        m_trusts = new ArrayList<CertificateEntry>();
    }

    /**
     * Accesses the list of certificates
     * @return The list of certificates
     */
    public List<CertificateEntry> getCertificates()
    {
        // Returns the live list, not a copy; getCerts fills it through addCertificate and
        // addTrust.
        return m_certificates;
    }

    /**
     * Sets the list of certificates
     * @param certificates The list of certificates to set
     */
    public void setCertificates(List<CertificateEntry> certificates)
    {
        // A non-null list is stored as given, so later changes by the caller show up here.
        if (null != certificates) {
            m_certificates = certificates;
        }
        else {
            m_certificates = new ArrayList<CertificateEntry>();
        }
    }
    
    /**
     * Adds a certificate to the certificates list
     * @param certificateEntry The certificate to add
     */
    public void addCertificate(CertificateEntry certificateEntry)
    {
        m_certificates.add(certificateEntry);
    }

    /**
     * Accesses the list of trusts
     * @return The list of trusts
     */
    public List<CertificateEntry> getTrusts()
    {
        return m_trusts;
    }

    /**
     * Sets the list of trusts
     * @param trusts The list of trusts to set
     */
    public void setTrusts(List<CertificateEntry> trusts)
    {
        if (null != trusts) {
            m_trusts = trusts;
        }
        else {
            m_trusts = new ArrayList<CertificateEntry>();
        }
    }
    
    /**
     * Add a trust to the trust list
     * @param certificateEntry The trust to add
     */
    public void addTrust(CertificateEntry certificateEntry)
    {
        m_trusts.add(certificateEntry);
    }

    /**
     * Get the name of the resource group
     * @return The name of the resource group
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Get the ID of the resource group
     * @return The ID of the resource group
     */
    public String getCoreId()
    {
        return m_coreId;
    }

}
