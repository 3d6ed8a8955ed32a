/*
 * A single callback that receives the tapped row's adapter position.
 */
package callback;

// A tap on an album row of AlbumAdapter.
public interface AlbumClickListener {
    void onAlbumClick(int position);
}
