// Stand-in for the CMDB client API's client context: names the client that logs in.
package com.hp.ucmdb.api;

public interface ClientContext {
}
