/*
 * Supplies a JAAS configuration that answers every application name, including "richapps", with
 * the same single login entry: the enterprise login module, marked REQUISITE and given no options.
 */
package com.ixravio.discernabu.utils.millennium_client.impl.config;

import java.util.Collections;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public class MillenniumConfiguration extends Configuration {
    @Override
    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        AppConfigurationEntry[] result = new AppConfigurationEntry[1];
        Map<String, ?> options = Collections.emptyMap();
        result[0] =
                new AppConfigurationEntry("com.ixravio.security.enterprise.jaas.login.EnterpriseLoginModule",
                        AppConfigurationEntry.LoginModuleControlFlag.REQUISITE, options);
        return result;
    }

    @Override
    public void refresh() { /* intentionally empty */}
}
