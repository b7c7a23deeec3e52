public final class CountryNames {
  // the country name of a site id, as listed on the country menu
  public static final String nameOf(int site) {
    switch (site) {
      case 0:
        return "United States";
      case 3:
        return "United Kingdom";
      case 71:
        return "France";
      case 77:
        return "Germany";
      case 101:
        return "Italy";
      case 186:
        return "Spain";
      default:
        return "Site " + site;
    }
  }
}
