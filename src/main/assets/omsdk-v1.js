/* OM SDK service script placeholder: the OMID stand-in in stubs/ runs no script. */
