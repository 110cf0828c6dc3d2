/*
 * Prints counts of CIs and relations from one customer's CMDB, either broken down by type or taken
 * from the result of a named query. Each report opens a connection through connect, which reaches
 * the CMDB on localhost with the platform's ODB protocol and port and logs in with the
 * administrator password. getCustomerCapacity reuses its one connection for all its counts.
 * countObjects and countLinks build a throwaway query definition for each type, while
 * printResultCount counts whatever a named query returns. Nothing is kept between calls, so every
 * report logs in again.
 */
package com.hp.opr.support.util;

import com.hp.bsm.platform.sdk.pool.UcmdbSdkPoolException;
import com.hp.bsm.platform.sdk.utils.OdbSettingsHandler;
import com.hp.opr.api.PlatformConstants;
import com.hp.ucmdb.api.UcmdbServiceFactory;
import com.hp.ucmdb.api.UcmdbServiceProvider;
import com.hp.ucmdb.api.topology.QueryDefinition;
import com.hp.ucmdb.api.topology.QueryNode;
import com.hp.ucmdb.api.topology.Topology;
import com.hp.ucmdb.api.topology.TopologyQueryService;
import com.mercury.infra.utils.environment.BsmODBProperties;
import com.mercury.topaz.util.ContextRootUtil;

import java.net.MalformedURLException;

/**
 * Reports capacity and TQL result counts of the CMDB.
 */
public class CmdbServicesUtil {

    private static final String DEFAULT_USER = "sysadmin";
    private static final String DEFAULT_USER_REPOSITORY = "UCMDB";
    /**
     * Serves both as the client context name at login and as the prefix of each ad hoc query name,
     * giving names such as "opr-support-utils count node".
     */
    private static final String CLIENT_NAME = "opr-support-utils";
    // The CI resolver of a context loads its CIs with the named query "<context>_ciresolver".
    private static final String CI_RESOLVER_TQL_SUFFIX = "_ciresolver";

    public CmdbServicesUtil() {
    }

    public void getCMDBCapacity() throws MalformedURLException, UcmdbSdkPoolException {
        // Reports the capacity of the platform's default customer.
        getCustomerCapacity(PlatformConstants.DEFAULT_CUSTOMER_ID);
    }

    /**
     * Counts the CIs of the customer by type: all objects and links, those of the IT universe and
     * the configuration ones, and the nodes. CIs (root) is objects and links together.
     */
    public void getCustomerCapacity(int customerId) throws MalformedURLException, UcmdbSdkPoolException {
        // This single connection serves all seven count queries that follow.
        final TopologyQueryService queryService = connect(customerId);
        final int objects = countObjects(queryService, "object");
        final int links = countLinks(queryService, "link");

        System.out.println("CMDB capacity of customer " + customerId + ":");
        // The root total has no query of its own: it is the sum of the two counts above, so 1200
        // objects and 300 links print 1500.
        System.out.println("CIs (root) = " + (objects + links));
        System.out.println("Objects = " + objects);
        System.out.println("Links = " + links);
        System.out.println("IT Universe Objects = " + countObjects(queryService, "it_world"));
        System.out.println("IT World Links = " + countLinks(queryService, "it_world_link"));
        System.out.println("Configuration Objects = " + countObjects(queryService, "configuration_item"));
        System.out.println("Configuration Links = " + countLinks(queryService, "configuration_link"));
        System.out.println("Nodes = " + countObjects(queryService, "node"));
    }

    public void getTqlCount(int customerId, String tqlName) throws MalformedURLException, UcmdbSdkPoolException {
        System.out.println("TQL " + tqlName + " of customer " + customerId + ":");
        printResultCount(connect(customerId).executeNamedQuery(tqlName));
    }

    public void getCiResolverTqlCount(int customerId, String context) throws MalformedURLException, UcmdbSdkPoolException {
        // A context "Events" gives the query name "Events_ciresolver", which is then run like any
        // other named query.
        final String tqlName = context + CI_RESOLVER_TQL_SUFFIX;

        System.out.println("CI resolver TQL of context " + context + " (" + tqlName + ") of customer " + customerId + ":");
        printResultCount(connect(customerId).executeNamedQuery(tqlName));
    }

    /**
     * Counts CIs and relations of an already executed result separately and prints their sum as
     * the total.
     */
    private void printResultCount(Topology topology) {
        final int objects = topology.getAllCIs().size();
        final int links = topology.getAllRelations().size();

        System.out.println("Objects = " + objects);
        System.out.println("Links = " + links);
        System.out.println("Total Result Count = " + (objects + links));
    }

    private int countObjects(TopologyQueryService queryService, String ciType) {
        final QueryDefinition queryDefinition =
            queryService.getFactory().createQueryDefinition(CLIENT_NAME + " count " + ciType);

        // The count is read back through the node name "CI", so this name and the one passed to
        // getCIsByName must stay the same.
        queryDefinition.addNode("CI").ofType(ciType);
        return queryService.executeQuery(queryDefinition).getCIsByName("CI").size();
    }

    private int countLinks(TopologyQueryService queryService, String linkType) {
        final QueryDefinition queryDefinition =
            queryService.getFactory().createQueryDefinition(CLIENT_NAME + " count " + linkType);
        // Both ends accept any object, so the count covers every relation of the given link type
        // whatever the CIs it joins.
        final QueryNode end1 = queryDefinition.addNode("End1").ofType("object");
        final QueryNode end2 = queryDefinition.addNode("End2").ofType("object");

        end1.linkedTo(end2).withLinkOfType(linkType);
        return queryService.executeQuery(queryDefinition).getAllRelations().size();
    }

    /**
     * Logs in to the platform's CMDB on this host as the administrator, working on the customer's
     * CIs.
     */
    private TopologyQueryService connect(int customerId) throws MalformedURLException, UcmdbSdkPoolException {
        // The host is fixed to localhost, so this only reaches a CMDB running on the same machine,
        // using the protocol, port and main context root of the local installation.
        final UcmdbServiceProvider provider = UcmdbServiceFactory.getServiceProvider(
            BsmODBProperties.getInstance().getOdbProtocol(), "localhost",
            BsmODBProperties.getInstance().getOdbPort(), ContextRootUtil.getMainContextRoot());

        // The customer id goes into the client context, which is what selects whose CIs every
        // later query on the returned service sees.
        return provider.connect(
            provider.createCredentials(DEFAULT_USER, OdbSettingsHandler.getAdminPassword(), DEFAULT_USER_REPOSITORY),
            provider.createClientContext(CLIENT_NAME, customerId)).getTopologyQueryService();
    }
}
