/*
 * Turns a JSON array of element descriptors into one AdLayout whose elements carry pixel geometry,
 * style values and grid positions. parse reads the array in order: a canvas entry supplies the
 * scale factor and background color, and six known content names are scaled to pixels and
 * collected into two lists. The lists are sorted by top and left edge, then the vertical order
 * assigns rows and the horizontal order assigns columns inside rows one to three. The result goes
 * into a map under one fixed key, or null is returned if any step throws.
 */
package com.bridetra.alone.ssp.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdLayout {
  private String layoutId;
  private String adType;

  public String getLayoutId() {
    return layoutId;
  }

  public void setLayoutId(String layoutId) {
    this.layoutId = layoutId;
  }

  public void setElements(Map<String, Element> elements) {
    this.elements = elements;
  }

  public String getAdType() {
    return adType;
  }

  public void setAdType(String adType) {
    this.adType = adType;
  }

  public Map<String, Element> getElements() {
    return elements;
  }

  /**
   * Keyed by element name; parse puts the canvas and every content element here, and a later
   * element with the same name replaces an earlier one.
   */
  private Map<String, Element> elements;

  /**
   * Non-static inner class, so instances are created through an AdLayout, as parse does with
   * adLayout.new Element(). Row and column numbers start at 1; a column of 0 means the element
   * lies beyond row three.
   */
  public class Element {
    public String name;
    public double x;
    public double y;
    public double width;
    public double height;
    public double scale;
    public int column;
    public boolean startsColumn;
    public boolean endsColumn;
    public int row;
    public boolean startsRow;
    public boolean endsRow;
    public int textSize;
    public String color;
    public String bgColor;
  }

  /**
   * Raw Comparator so it can be handed to Collections.sort on the element list; anything that is
   * not an Element makes compare throw ClassCastException.
   */
  static class XOrderComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      Element e1 = (Element) o1;
      Element e2 = (Element) o2;
      return compareByX(e1, e2);
    }

    /**
     * Orders by left edge, so an element that starts right of another's right edge comes after it,
     * and overlapping elements get a consistent order too.
     */
    public int compareByX(Element a, Element b) {
      return Double.compare(a.x, b.x);
    }
  }

  static class YOrderComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
      Element e1 = (Element) o1;
      Element e2 = (Element) o2;
      return compareByY(e1, e2);
    }

    /**
     * Same order as compareByX on the vertical axis: by top edge.
     */
    public int compareByY(Element a, Element b) {
      return Double.compare(a.y, b.y);
    }
  }

  /**
   * width and height are the target size in pixels and scale an extra multiplier; density is not
   * read. Every exception is caught, so malformed JSON or a required field that is missing or of
   * the wrong type yields null.
   */
  public static Map<String, AdLayout> parse(String jsonString, int width, int height, int density,
      float scale) {
    Map<String, AdLayout> adLayoutMap = new HashMap<>();

    List<Element> xOrderElements = new ArrayList<>();
    List<Element> yOrderElements = new ArrayList<>();

    try {
      AdLayout adLayout;

      JSONArray elementsArray = new JSONArray(jsonString);
      String name;
      adLayout = new AdLayout();

      // Stays 0 until a canvas entry is read, and entries are handled in array order, so the
      // canvas must precede the content entries for its scale to reach them.
      double scaleFactor = 0;
      Map<String, Element> elementsMap = new HashMap<>();

      for (int i = 0; i < elementsArray.length(); i++) {
        Element element = adLayout.new Element();

        JSONObject elementObj = elementsArray.getJSONObject(i);

        name = elementObj.getString("name");
        element.name = name;

        // The canvas is stored in the map but kept out of both sort lists, so it gets no row or
        // column.
        if (name != null && "canvas".equalsIgnoreCase(name)) {
          scaleFactor = elementObj.getDouble("scale");
          element.scale = scaleFactor;
          element.bgColor = elementObj.getString("bgColor");
          elementsMap.put(name, element);
          continue;
        } else if (name == null) {
          continue;
        } else if ("title".equalsIgnoreCase(name)
            || "subtitle".equalsIgnoreCase(name)
            || "icon".equalsIgnoreCase(name)
            || "calltoaction".equalsIgnoreCase(name)
            || "coverImage".equalsIgnoreCase(name)
            || "text".equalsIgnoreCase(name)) {

          // Relative values are multiplied by the smaller of width and height * scaleFactor, then
          // by scale. Example: width 1080, height 600, scaleFactor 1.5 gives 900, not above 1080,
          // so the else branch applies and x 0.1 with scale 2 becomes 0.1 * 900 * 2 = 180 pixels.
          // Names outside these six are dropped.
          if (height * scaleFactor > width) {
            element.x = elementObj.getDouble("x") * width * scale;
            element.y = elementObj.getDouble("y") * width * scale;
            element.width = elementObj.getDouble("w") * width * scale;
            element.height = elementObj.getDouble("h") * width * scale;
          } else {
            element.x = elementObj.getDouble("x") * height * scaleFactor * scale;
            element.y = elementObj.getDouble("y") * height * scaleFactor * scale;
            element.width = elementObj.getDouble("w") * height * scaleFactor * scale;
            element.height = elementObj.getDouble("h") * height * scaleFactor * scale;
          }

          if (elementObj.has("textSize")) {
            element.textSize = elementObj.getInt("textSize");
          }
          if (elementObj.has("color")) {
            element.color = elementObj.getString("color");
          }
          if (elementObj.has("bgColor")) {
            element.bgColor = elementObj.getString("bgColor");
          }
          // Both lists hold the same Element objects, so rows written through one list are seen
          // when columns are read through the other.
          xOrderElements.add(element);
          yOrderElements.add(element);
        }
      }

      Collections.sort(xOrderElements, new XOrderComparator());
      Collections.sort(yOrderElements, new YOrderComparator());

      // Assign rows from the vertical order
      for (int y = 0; y < yOrderElements.size(); y++) {

        // Each element is compared only with its predecessor in top-edge order: a top strictly
        // below the predecessor's bottom opens the next row, otherwise it joins that row. Example:
        // predecessor y 0, height 50; a top at 60 gives row 2, a top at 40 or 50 stays in row 1.
        for (int i = 0; i < yOrderElements.size(); i++) {
          if (i == 0) {
            yOrderElements.get(i).row = 1;
            yOrderElements.get(i).startsRow = false;
            yOrderElements.get(i).endsRow = false;
          } else {
            Element prevElement = yOrderElements.get(i - 1);
            if (yOrderElements.get(i).y > prevElement.y + prevElement.height) {
              yOrderElements.get(i).row = prevElement.row + 1;
              yOrderElements.get(i).startsRow = true;
              yOrderElements.get(i).endsRow = false;
              yOrderElements.get(i - 1).endsRow = true;
            } else {
              yOrderElements.get(i).row = prevElement.row;
              yOrderElements.get(i).startsRow = prevElement.startsRow;
              yOrderElements.get(i).endsRow = prevElement.endsRow;
            }
          }
        }
      }

      // Assign columns within each of the first three rows from the horizontal order
      for (int r = 1; r <= 3; r++) {
        // prevElement restarts at null for each row, and only that row's elements are compared in
        // left-edge order, a left edge strictly past the predecessor's right edge opening the next
        // column.
        Element prevElement = null;
        for (int i = 0; i < xOrderElements.size(); i++) {
          if (xOrderElements.get(i).row == r) {
            if (prevElement == null) {
              xOrderElements.get(i).column = 1;
              xOrderElements.get(i).startsColumn = false;
              xOrderElements.get(i).endsColumn = false;
            } else if (xOrderElements.get(i).x > prevElement.x + prevElement.width) {
              xOrderElements.get(i).column = prevElement.column + 1;
              xOrderElements.get(i).startsColumn = true;
              xOrderElements.get(i).endsColumn = false;
              prevElement.endsColumn = true;
            } else {
              xOrderElements.get(i).column = prevElement.column;
              xOrderElements.get(i).startsColumn = prevElement.startsColumn;
              xOrderElements.get(i).endsColumn = prevElement.endsColumn;
            }
            prevElement = xOrderElements.get(i);
          }
        }
      }

      for (int i = 0; i < xOrderElements.size(); i++) {
        Element element = xOrderElements.get(i);
        elementsMap.put(element.name, element);
      }
      adLayout.setElements(elementsMap);
      // The layout is always stored under this single fixed key, whatever the input.
      adLayoutMap.put("audience-network", adLayout);
    } catch (Exception e) {
      return null;
    }

    return adLayoutMap;
  }
}
