package jewel.icons

public object Icon {
    private var markers: Array<String?>? = null

    init {
        if (loadMarkers() != null) {
            storeMarkers(arrayOfNulls(3))
        }
    }

    // While a marker array is stored, building AllIcons bumps the shared counter.
    @JvmStatic
    public fun storeMarkers(ss: Array<String?>?) {
        markers = ss
    }

    @JvmStatic
    public fun loadMarkers(): Array<String?>? {
        return markers
    }
}
