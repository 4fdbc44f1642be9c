// Stand-in for XCL-Charts (org.xclcharts.common.MathHelper): the shared math helper instance.
package org.xclcharts.common;

public class MathHelper {

    private static final MathHelper instance = new MathHelper();

    public static MathHelper getInstance() {
        return instance;
    }
}
