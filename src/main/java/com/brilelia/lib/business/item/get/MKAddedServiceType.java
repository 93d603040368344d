/*
 * Read-only model that pairs a group's type_name with the MkAddedService entries in that group,
 * held as a List.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;
import java.util.List;

/**
 * A group of added services an item offers, such as "延保服务", with its services.
 */
public class MKAddedServiceType implements Serializable {
    private String type_name;
    private List<MkAddedService> service_list;

    public String getType_name() {
        return type_name;
    }

    public List<MkAddedService> getService_list() {
        return service_list;
    }
}
