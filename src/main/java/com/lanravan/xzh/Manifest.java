package com.lanravan.xzh;

/**
 * 一个虚拟（virtual）的Manifest类, 定义一些权限, 方便后面引用
 * 为了防止不同的 app 的receiver冲突 。通常使用一个自定义权限来保护接收消息的 receiver
 */
public final class Manifest {
    public final static class permission {
        public static final String MIPUSH_RECEIVE = "com.lanravan.xzh.permission.MIPUSH_RECEIVE";
    }
}
