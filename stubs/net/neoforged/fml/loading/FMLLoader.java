// Stand-in for NeoForge's FMLLoader: only what More Aero Links calls.
package net.neoforged.fml.loading;

public final class FMLLoader {
    private static final LoadingModList LOADING = new LoadingModList();

    public static LoadingModList getLoadingModList() { return LOADING; }
}
