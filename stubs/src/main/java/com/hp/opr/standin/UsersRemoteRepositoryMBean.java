// Stand-in for the platform's users remote repository MBean interface
// (Foundations:service=users-remote-repository in mercuryAS): the operations the tools invoke.
package com.hp.opr.standin;

public interface UsersRemoteRepositoryMBean {
    Boolean getIsLDAPConnected();

    String invokeGetRemoteRepositorySettings();
}
