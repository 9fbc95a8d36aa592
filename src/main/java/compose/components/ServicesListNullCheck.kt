package compose.components

private object ServicesListNullCheck : (String) -> Unit {
    override fun invoke(value: String) {
        // Default callback: ignores the value.
    }
}
