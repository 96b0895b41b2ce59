// Stand-in for Tough As Nails' IThirst: only what this mod calls.
package toughasnails.api.thirst;

public interface IThirst {
    int getThirst();

    void setThirst(int thirst);

    float getHydration();

    void setHydration(float hydration);
}
