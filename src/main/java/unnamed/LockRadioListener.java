package unnamed;
