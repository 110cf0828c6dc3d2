// Stand-in for the CMDB client API's credentials: user, password and user repository of a login.
package com.hp.ucmdb.api;

public interface Credentials {
}
