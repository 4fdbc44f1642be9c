// Stands in for the Rong IM SDK (io.rong.imlib.model.Discussion).
package io.rong.imlib.model;

import java.util.List;

/**
 * Unlike the Rong SDK's Discussion, this stub has no discussion id and no open-invite flag.
 */
public class Discussion {

    private final String name;
    private final String creatorId;
    private final List<String> memberIdList;

    public Discussion(String name, String creatorId, List<String> memberIdList) {
        this.name = name;
        this.creatorId = creatorId;
        this.memberIdList = memberIdList;
    }

    public String getName() {
        return name;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public List<String> getMemberIdList() {
        return memberIdList;
    }
}
