package listener;

public interface ViewListener {
    void onCentered();

    void onDashEnded();

    void onRefreshed();
}
