package games.atys.sdk.lib;

/**
 * 包含SDK中定义R资源索引。
 */
public final class R {
    private R() {}

    public static final class xml {
        public static final int network_security_config = 2132082691;
        private xml() {}
    }
}
