// Stand-in for the platform's filter configuration manager: the event filters users saved.
package com.hp.opr.common.model.filters;

import com.hp.opr.common.model.filters.cfg.FilterConfiguration;
import com.hp.opr.common.model.filters.cfg.Purpose;

import java.util.List;

public interface FilterConfigManager {
    List<FilterConfiguration> getSharedFilterConfigs(Purpose purpose, int customerId);
}
