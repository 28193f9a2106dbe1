// Stand-in for the platform's page status: editing or viewing a bill.
package kd.bos.bill;

public enum OperationStatus {
    EDIT(1),
    VIEW(2);

    private final int value;

    OperationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
