package com.ixravio.system.enterprise.messaging.internal.resource.dns;

import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistryException;

import java.util.List;

/**
 * A DNS client capable of looking up DNS resources. Currently only SRV records
 * are supported.
 *
 */
public interface DnsClient {

    /**
     * Returns a representation of the SRV record of a domain based on a
     * recordName
     */
    List<SrvRecord> querySrvAbsolute(String recordPrefixUsingDomainOrIp) throws
            ResourceRegistryException;

    /**
     * Returns a representation of the SRV record of a domain based on a
     * recordName prefix, which is appended with each of the configured search
     * domains in turn.
     */
    List<SrvRecord> querySrvRelative(String recordPrefix) throws
            ResourceRegistryException;

    // Value Object 
    class SrvRecord {

        private final String recordName;
        private final int priority;
        private final int weight;
        private final int port;
        private final String target;

        /**
         * Holds one parsed SRV answer exactly as returned; no range checks are made on priority,
         * weight or port.
         */
        public SrvRecord(String recordName, int priority, int weight, int port,
                String target) {
            // recordName is the fully qualified name that was queried, so records from different
            // search domains can be told apart.
            this.recordName = recordName;
            this.priority = priority;
            this.weight = weight;
            this.port = port;
            this.target = target;
        }

        public String getRecordName() {
            return recordName;
        }

        public int getPriority() {
            return priority;
        }

        public int getWeight() {
            return weight;
        }

        public int getPort() {
            return port;
        }

        public String getTarget() {
            return target;
        }
        
        @Override
        public String toString() {
            return "DnsClient$SrvRecord[recordName=" + recordName + "; priority=" + priority + "; weight=" + weight
                    + "; port=" + port + "; target=" + target + "]";
        }
    }
}
