/*
 * Queries a deployment MBean in the application-server service over JMX and prints its answers to
 * standard output: active application names, a deployment report, the machine status and
 * per-process VM parameters. The constructor connects through NannyProcessHelper, and each query
 * method reconnects first if the helper or the connection is still null, then invokes a
 * no-argument operation on the fixed object name. Failures are printed rather than thrown and
 * leave the result null, so nothing further is printed. For VM parameters, showVmParams maps the
 * process name, fetches the raw text, parses it into VmParam pairs and formats them.
 */
package com.hp.opr.support.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class ServerDeploymentUtil {


    /**
     * It helps to connect ServiceMBeanServer object
     */
    private NannyProcessHelper m_nannyProcessHelper = null;

    /**
     * MBeanServerConnection class object. It helps to invoke a method of the mbean bean
     */
    private MBeanServerConnection m_mBeanServerConnection = null;

    /**
     * Name of bsm service.
     */
    private static final String AS_SERVICE_NAME = "mercuryAS";
    /**
     * Object name of the server deployment MBean.
     */
    private static final String SRV_DEPLOYMENT = "BSM-Platform:service=BSMServerDeployment";
    
    /**
     * Constructor of the ServerDeploymentUtil class.
     * It creates the NannyProcessHelper class object. Also connect the service MBean Server.
     */
	public ServerDeploymentUtil(){
		m_nannyProcessHelper = new NannyProcessHelper();
		// The connection is kept in a field and reused by every query; methods retry this call
		// when it is still null.
		m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, AS_SERVICE_NAME);
	}
	
	 /**
     * VmParam class is used for storing vm parameters for a single process
     */
    public static final class VmParam {
        /**
         * Pairs one process name with its VM-parameter text; equals and hashCode compare both
         * fields so parseVmParams can drop repeated pairs with contains.
         */
        private String m_process = null;
        private String m_param = null;

        private String getProcess() {
            return m_process;
        }

        private void setProcess(String process) {
            this.m_process = process;
        }

        private String getParam() {
            return m_param;
        }

        private void setParam(String param) {
            this.m_param = param;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof VmParam && Objects.equals(m_process, ((VmParam) other).m_process)
                    && Objects.equals(m_param, ((VmParam) other).m_param);
        }

        @Override
        public int hashCode() {
            return Objects.hash(m_process, m_param);
        }

    }

    public void retrieveActiveApplicationNames() {
        HashSet<String> result = null;
        try {
            if (m_nannyProcessHelper == null) {
                m_nannyProcessHelper = new NannyProcessHelper();
            }
            if (m_mBeanServerConnection == null) {
                m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, AS_SERVICE_NAME);
            }
            // The raw cast means a result of another type raises ClassCastException inside the
            // try, which is caught and printed like a connection error.
            result = (HashSet) m_mBeanServerConnection.invoke(new ObjectName(SRV_DEPLOYMENT), "retrieveActiveApplicationNames", null, null);
        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
        // A null or empty set prints nothing, not even the header.
        if (result != null && !result.isEmpty()) {
                System.out.println("Current Active Applications:");
                System.out.println("----------------------------");
            for (String app : result) {
                System.out.println(app);
            }
        }
    }
    

    /**
     * Prints the deployment report.
     */
    public void displayDeploymentReport() {
        String result = null;
        try {
            if (m_nannyProcessHelper == null) {
                m_nannyProcessHelper = new NannyProcessHelper();
            }
            if (m_mBeanServerConnection == null) {
                m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, AS_SERVICE_NAME);
            }
            // Any failure in the connection or the invocation leaves result null, so only the
            // error line is printed.
            result = (String) m_mBeanServerConnection.invoke(new ObjectName(SRV_DEPLOYMENT), "displayDeploymentReport", null, null);
        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }if (result != null && !result.isEmpty()) {
            System.out.println(result);
        }
    }
    


    /**
     * Prints the current machine status and its message.
     *
     */
    public void displayCurrentMachineStatus() {
        String result = null;
        try {
            if (m_nannyProcessHelper == null) {
                m_nannyProcessHelper = new NannyProcessHelper();
            }
            if (m_mBeanServerConnection == null) {
                m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, AS_SERVICE_NAME);
            }
            result = (String) m_mBeanServerConnection.invoke(new ObjectName(SRV_DEPLOYMENT), "displayCurrentMachineStatus", null, null);
        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }if (result != null && !result.isEmpty()) {
            // Status is the text between the first ':' and the first ';', for example
            // "Status:Up;Message:Ready: soon" gives "Up" and message "Ready: soon".
            String status = result.substring(result.indexOf(':') + 1,result.indexOf(';'));
            // Message is the text after the first ':' that follows the ';', so a message that itself
            // contains ':' is kept whole.
            String message = result.substring(result.indexOf(':', result.indexOf(';')) + 1);
            System.out.println("Status  : " + status.trim());
            System.out.println("Message : " + message.trim());
        }
        
    }

    /**
     * Shows formatted VM parameters
     *
     * @param process name of the process whose parameters you want to display
     * in case you want to see parameters for all processes, pass null to
     * process
     */
    public void showVmParams(String process) {
        // Stays null when no process is given, which tells printVmParams to print every process.
        String mappedProcessName = null;
        if (process != null) {
            // Translates the user's name into the name used in the parameter text; a null result
            // means no such process, and the available services are listed instead.
            mappedProcessName = m_nannyProcessHelper.mapServiceName(process);
            if (mappedProcessName == null) {
                printNoSuchProcessExistsError(process);


                return;
            }
        }
        // Null means the connection or invocation failed and the reason is already printed.
        String params = getVmParams();
        if (params == null) {
            return;
        }
        List<VmParam> pList = parseVmParams(params);
        System.out.print(printVmParams(pList, mappedProcessName));
    }

    /**
     * With a process name only the first matching entry is formatted and returned; with null every
     * entry is formatted in list order; no match gives an empty string.
     */
    private String printVmParams(List<VmParam> pList, String process) {
        StringBuilder sb = new StringBuilder();
        if (process != null) {
            for (VmParam vp : pList) {
                if (vp.getProcess().equals(process)) {
                    sb.append("Process   : ").append(vp.getProcess()).append('\n');
                    sb.append("Vm Params : ").append(vp.getParam()).append('\n');
                    sb.append('\n');
                    return sb.toString();
                }
            }
        } else {
            for (VmParam vp : pList) {
                sb.append("Process   : ").append(vp.getProcess()).append('\n');
                sb.append("Vm Params : ").append(vp.getParam()).append('\n');
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    private List<VmParam> parseVmParams(String params) {
        List<VmParam> vParams = new ArrayList<VmParam>();
        // Both maps are keyed by the ordinal of the process line, for example "process: A", "vm:
        // -Xmx1g", "process: B", "process: C", "vm: -Xms" yields processes {0:A, 1:B, 2:C} and vm
        // values {0:-Xmx1g, 2:-Xms}, so B is dropped for lacking parameters.
        Map<Integer, String> procIndex = new HashMap<Integer, String>();
        Map<Integer, String> vmIndex = new HashMap<Integer, String>();
        try {
            BufferedReader bf = new BufferedReader(new StringReader(params));
            String line = null;
            // A vm line belongs to the process line before it, so a process without a vm line, or
            // with an empty one, does not shift the pairing of the later processes.
            int procIdx = 0;
            while ((line = bf.readLine()) != null) {
                if (line.startsWith("process")) {
                    String[] p = line.split(":");
                    // A process line with more than one ':' is skipped but keeps its place, so
                    // its vm line is not paired with a later process.
                    if (p.length == 2) {
                        procIndex.put(procIdx, p[1].trim());
                    }
                    procIdx++;
                } else if (line.startsWith("vm")) {
                    // Takes everything after the first ':'; a vm line without ':' keeps the whole
                    // line, and one ending at ':' gives an empty string that is not stored.
                    String vm = line.substring(line.indexOf(':') + 1);
                    if (vm != null && vm.length() > 0) {
                        // A vm line before any process line is stored under -1 and never matched;
                        // a second vm line for the same process replaces the first.
                        vmIndex.put(procIdx - 1, vm.trim());
                    }
                }
            }

            // Output order follows the map's iteration, and only processes with non-empty
            // parameters become entries.
            for (Map.Entry<Integer, String> entry : procIndex.entrySet()) {
                String vm = vmIndex.get(entry.getKey());
                if (vm != null && !vm.isEmpty()) {
                    VmParam vParam = new VmParam();
                    vParam.setProcess(entry.getValue());
                    vParam.setParam(vm);
                    // Identical process and parameter pairs appear once, while the same process
                    // with different parameters would appear twice.
                    if (!vParams.contains(vParam)) {
                        vParams.add(vParam);
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("Error while reading vm parameters: " + e.getMessage());
            return null;
        }
        return vParams;
    }

    private String getVmParams() {
        String result = null;
        try {
            if (m_nannyProcessHelper == null) {
                m_nannyProcessHelper = new NannyProcessHelper();
            }
            if (m_mBeanServerConnection == null) {
                m_mBeanServerConnection = m_nannyProcessHelper.connectServiceMBeanServer(null, AS_SERVICE_NAME);
            }
            // The helper can yield no connection, in which case null is returned and showVmParams
            // prints nothing.
            if (m_mBeanServerConnection == null) {
                return result;
            }
            // The returned text is expected to hold lines starting with "process" and "vm", each
            // with its value after ':', as parseVmParams reads it.
            result = (String) m_mBeanServerConnection.invoke(new ObjectName(SRV_DEPLOYMENT), "displayVirtualMemoryParameters", null, null);
        } catch (MBeanException e) {
            System.out.println("Error while getting vm parameters. " + e.getMessage());
            result = null;
        } catch (InstanceNotFoundException e) {
            // A missing MBean gets a named message; other failures print only their own message.
            System.out.println("Error while getting vm parameters. " + "The MBean instance with name " + SRV_DEPLOYMENT + " does not exist.");
            result = null;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            result = null;
        }


        return result;
    }

    private void printNoSuchProcessExistsError(String processName) {
        List<String> services = m_nannyProcessHelper.getAllServices();
        // null: Nanny was not reached, and getAllServices has printed why.
        if (services == null) {
            return;
        }
        // The list of names printed here comes from the helper's service list.
        System.out.println("No process with name '" + processName + "' exists. Following processes are available on this server:");
                for (String serviceName : services) {
            System.out.println(serviceName);
        }
    }

}
