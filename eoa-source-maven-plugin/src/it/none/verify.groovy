// with no dependencies configured the goal builds nothing
assert !new File(basedir, 'target').exists()
