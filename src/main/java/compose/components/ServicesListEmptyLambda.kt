package compose.components

private object ServicesListEmptyLambda : () -> Unit {
    override fun invoke() {
    }
}
