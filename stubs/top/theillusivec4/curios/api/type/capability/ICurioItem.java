// Stand-in for Curios' ICurioItem: only what More Aero Links calls.
package top.theillusivec4.curios.api.type.capability;

public interface ICurioItem {
}
