// Stand-in for the platform's licensed product: the product a licensed feature belongs to.
package com.hp.bsm.platform.license;

public class Product {
    private final String m_productName;

    public Product(String productName) {
        m_productName = productName;
    }

    public String getProductName() {
        return m_productName;
    }
}
