# pipeline
print("load")
