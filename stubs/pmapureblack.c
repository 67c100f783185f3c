/* Stand-in for libpmapureblack.so, the maker's native core, which can't be had: an empty library
 * that the build compiles so that System.loadLibrary("pmapureblack") finds it. The core's work is
 * done by the Java replacement com.cyrobex.pmapureblack.PureBlackNative beside it. */
