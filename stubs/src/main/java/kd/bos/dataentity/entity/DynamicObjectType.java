// Stand-in for the platform's entity type: here it only carries the entity name.
package kd.bos.dataentity.entity;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
