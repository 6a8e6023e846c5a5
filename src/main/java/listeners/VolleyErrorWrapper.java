package listeners;

public interface VolleyErrorWrapper {
}
