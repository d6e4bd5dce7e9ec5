// Stand-in for the Bigo SDK's bid of an ad: its price.
package sg.bigo.ads.api;

public final class AdBid {
    private final double price;

    AdBid(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }
}
