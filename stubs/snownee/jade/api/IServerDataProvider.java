// Stand-in for Jade's IServerDataProvider: only what this mod calls.
package snownee.jade.api;

public interface IServerDataProvider<T extends Accessor<?>> extends IJadeProvider {
}
