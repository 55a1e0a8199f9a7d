// Stand-in for the protobuf-lite runtime that the old JPush jar bundles under obfuscated names
// (not served by any registry); it hands the reading on to protobuf-java.
package com.google.protobuf.jpush;

/** ExtensionRegistryLite: the messages here have no extensions. */
public class g {
}
