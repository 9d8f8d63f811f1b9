package a.a.a.b;

/**
 * Stand-in for the share-row library's preview hook: a() is called when a share target is tapped,
 * so the page that shows the media can snapshot it.
 */
public interface b {

    void a();
}
