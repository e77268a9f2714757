// Stand-in for Structurify's StructureLikeData: one config entry (a structure or a namespace) that can be disabled.
package com.faboslav.structurify.common.config.data;

public class StructureLikeData {
    public boolean disabled;

    public boolean isDisabled() {
        return disabled;
    }
}
