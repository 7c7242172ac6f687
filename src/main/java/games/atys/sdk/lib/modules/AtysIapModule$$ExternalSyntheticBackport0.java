/*
 * An empty final class with no fields or methods.
 */
package games.atys.sdk.lib.modules;

public final /* synthetic */ class AtysIapModule$$ExternalSyntheticBackport0 {
}
